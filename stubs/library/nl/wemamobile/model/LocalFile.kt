// Stand-in for the in-house library (nl.wemamobile): a picked or captured file, by name and bytes.
package nl.wemamobile.model

class LocalFile(var fileName: String, var byteArray: ByteArray?)
