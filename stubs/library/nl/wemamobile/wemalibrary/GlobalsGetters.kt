// Stand-in for the in-house library (nl.wemamobile): function forms of the globals in Globals.kt.
package nl.wemamobile.wemalibrary

fun getGlobalContext(): ApplicationActivity = globalContext

fun getINFO(): Int = INFO

fun getSUCCESS(): Int = SUCCESS
