// Stand-in for Fetch 2's DownloadBlock (com.tonyodev.fetch2core): this Fetch downloads each file
// in one block and reports none.
package com.tonyodev.fetch2core

interface DownloadBlock
