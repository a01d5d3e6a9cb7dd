/*
 * Plain mutable pair of type and title strings, both defaulting to empty.
 */
package nl.ralrono.core.model

class ConfigItem {
	var type: String = ""
	var title: String = ""
}
