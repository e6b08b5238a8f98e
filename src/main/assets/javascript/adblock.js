(function() {
    var css = "replaceMeByCss";
    var style = document.getElementById("galvovo-elemhide") || document.createElement("style");
    style.id = "galvovo-elemhide";
    style.textContent = css.substring(css.indexOf(",") + 1);
    (document.head || document.documentElement).appendChild(style);
})();
