// The demo applet's logic: its two pages, declared to the framework's service page.
Page('pages/index/index', {
  data: {greeting: 'Hello from the demo applet'},
  openDetail: function () {
    FinChatJSBridge.invoke('navigateTo', {url: 'pages/detail/detail.html?from=index'});
  },
  openNews: function () {
    FinChatJSBridge.invoke('switchTab', {url: 'pages/news/news.html'});
  }
});

Page('pages/detail/detail', {
  data: {from: ''},
  onLoad: function (query) {
    this.setData({from: 'Opened from: ' + (query.from || 'nowhere')});
  },
  goBack: function () {
    FinChatJSBridge.invoke('navigateBack', {delta: 1});
  }
});

Page('pages/news/news', {
  data: {updated: ''},
  onPullDownRefresh: function () {
    this.setData({updated: 'Updated at ' + new Date().toLocaleTimeString()});
    FinChatJSBridge.invoke('stopPullDownRefresh', {});
  }
});
