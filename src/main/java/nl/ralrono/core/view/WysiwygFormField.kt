package nl.ralrono.core.view

import nl.ralrono.R

// A multi-line text field; localData holds the typed text.
class WysiwygFormField : TextFormField(R.layout.formfield_wysiwyg)
