package nl.ralrono.core.view

import nl.ralrono.R

// A number field; localData holds the typed number as text, e.g. "12.50".
class DecimalFormField : TextFormField(R.layout.formfield_decimal)
