// Stand-in for Fetch 2's OkHttp downloader (com.tonyodev.fetch2okhttp): the client that a Fetch
// instance downloads with.
package com.tonyodev.fetch2okhttp

import okhttp3.OkHttpClient

class OkHttpDownloader(val client: OkHttpClient)
