(function() {
    var css = "replaceMeByCss";
    var style = document.getElementById("adblockplus-elemhide") || document.createElement("style");
    style.id = "adblockplus-elemhide";
    style.textContent = css.substring(css.indexOf(",") + 1);
    (document.head || document.documentElement).appendChild(style);
})();
