/*
 * Groups config items into two lists, bottombar and more_screen, each starting empty.
 */
package nl.ralrono.core.model

class ConfigResponse {
	var bottombar: List<ConfigItem> = emptyList()
	var more_screen: List<ConfigItem> = emptyList()
}
