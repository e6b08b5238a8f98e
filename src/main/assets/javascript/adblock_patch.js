javascript:(function(){var s=document.getElementById("galvovo-elemhide");if(s){(document.body||document.documentElement).appendChild(s);}})();
