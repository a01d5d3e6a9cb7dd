/*
 * Shows a full-screen dialog that lists strings, narrows them with a case-insensitive search and
 * reports picks as positions in the original list. The constructor maps each string to its index
 * and fills filteredValues, which is handed to SelectAdapter. The search watcher rewrites that
 * same list and refreshes the adapter. selectItem either returns one index and closes the dialog,
 * or returns every currently selected index and leaves it open.
 */
package nl.ralrono.core.controller

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.ralrono.R
import nl.wemamobile.wemalibrary.globalContext
import java.util.Locale

class SelectScreen(
    var selectList: List<String>,
    var givenSelectedItems: List<Int>,
    var multiSelect: Boolean,
    var title: String = "",
    var completionHandler: (List<Int>) -> Unit
) : Dialog(globalContext, R.style.full_screen_dialog) {

    /**
     * Keyed by text, so duplicate strings keep only the last index: for ["A", "B", "A"] it holds A
     * to 2 and B to 1.
     */
    var indexByText: HashMap<String, Int> = hashMapOf()
    /**
     * Rows currently shown. This list is cleared and refilled in place on each search change
     * rather than replaced, because the adapter is given this list instance.
     */
    var filteredValues: MutableList<String> = mutableListOf()

    init {
        //setup layout
        setContentView(R.layout.select_screen)
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        //set title
        this.findViewById<TextView>(R.id.custom_title).text = title

        //handle dismiss
        this.findViewById<ImageView>(R.id.imageView6).setOnClickListener {
            dismiss()
        }

        //map each item to its original index
        for ((index, value) in selectList.withIndex()) {
            indexByText[value] = index
        }

        //add search action
        findViewById<EditText>(R.id.search_bar).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filteredValues.clear()
                // An empty or whitespace-only query shows every item again.
                if (s.isNullOrBlank()) {
                    filteredValues.addAll(selectList)
                    (findViewById<RecyclerView>(R.id.select_list).adapter)?.notifyDataSetChanged()
                } else {
                    // Both sides are lowercased with the default locale, so typing "ap" matches
                    // both "Apple" and "grape".
                    filteredValues.addAll(selectList.filter { it.lowercase(Locale.getDefault()).contains(s.toString().lowercase(Locale.getDefault())) })
                    (findViewById<RecyclerView>(R.id.select_list).adapter)?.notifyDataSetChanged()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        //setup filtered list
        filteredValues.addAll(selectList)

        //setup list
        setupList()
    }

    /**
     * Attaches a vertical layout manager and a SelectAdapter built from filteredValues and this
     * dialog. It runs from init after filteredValues already holds the full list.
     */
    private fun setupList() {
        findViewById<RecyclerView>(R.id.select_list).layoutManager = LinearLayoutManager(globalContext)
        findViewById<RecyclerView>(R.id.select_list).adapter = SelectAdapter(filteredValues, this)
    }

    fun selectItem(item: String) {
        if (!multiSelect) {
            // In single mode the !! throws if the text is not a key of indexByText, and the dialog
            // closes only after the handler has run.
            completionHandler.invoke(listOf(indexByText[item]!!))
            this.dismiss()
        } else {
            // In multi mode, each text the adapter marks as selected is turned back into its
            // index. Each call reports the whole current selection.
            val selectedIndexByText = mutableMapOf<String, Int>()
            for((text, value) in indexByText){

                if((findViewById<RecyclerView>(R.id.select_list).adapter as SelectAdapter).selected.contains(text)){
                    selectedIndexByText[text] = value
                }
            }

            // Order comes from HashMap iteration, not list order, so callers get indices in no
            // fixed order.
            completionHandler.invoke(selectedIndexByText.values.toList())
        }
    }
}
