// Lists the image addresses of the page shown in the web product import, for WebProductScanResultParser:
// {"pageUrl", "userAgent", "urls"}, https only, in page order, without repeats, at most 100.
(function () {
  var urls = [];
  function add(value) {
    if (!value || urls.length >= 100) return;
    var url;
    try { url = new URL(value, location.href).href; } catch (e) { return; }
    if (url.indexOf('https://') === 0 && urls.indexOf(url) < 0) urls.push(url);
  }
  document.querySelectorAll('meta[property="og:image"], meta[name="og:image"]').forEach(function (meta) { add(meta.content); });
  Array.prototype.forEach.call(document.images, function (img) {
    add(img.currentSrc || img.src);
    add(img.getAttribute('data-src'));
  });
  return JSON.stringify({ pageUrl: location.href, userAgent: navigator.userAgent, urls: urls });
})();
