(function () { if (window.ecloud && typeof window.onEcloudReady === "function") { window.onEcloudReady(window.ecloud); } })();
