package nl.ralrono.core.model

import nl.wemamobile.model.DefaultData

class LocalDefaultData : DefaultData() {
    // The getter always parses the questions from the underlying data; an assigned value is not returned
    var questionList: List<ToolboxQuestion> = listOf()
        get() =
            try {
                // Null or unparsable data both give an empty list instead of an exception.
                if (getData(Array<ToolboxQuestion>::class.java) == null) listOf()
                else getData(Array<ToolboxQuestion>::class.java).toList()
            } catch (e: Exception) {listOf()}
}
