javascript:(function(){var s=document.getElementById("adblockplus-elemhide");if(s){(document.body||document.documentElement).appendChild(s);}})();
