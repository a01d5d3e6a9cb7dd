/*
 * Lists the given employees as user_item rows, each with a name, a function line and a rounded
 * profile picture. Tapping a row serializes that employee with Gson into the "employee" extra and
 * starts UserDetail, which parses it back.
 */
package nl.ralrono.core.controller.user

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import nl.ralrono.R
import nl.ralrono.core.model.EmployeeUser
import nl.wemamobile.api.Router
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadRoundedImage

class UserAdapter(var filteredUsers : List<EmployeeUser>) : RecyclerView.Adapter<UserAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.name)
        var function: TextView = itemView.findViewById(R.id.function)
        var profileImage: ImageView = itemView.findViewById(R.id.profile_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = globalContext.layoutInflater.inflate(R.layout.user_item, parent, false)

        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.name.text = filteredUsers[position].first_name.string + " " +filteredUsers[position].last_name.string

        // The " - " separator is added only when job_function is set and department or location
        // has a value. Job_function "Planner" with department "Sales" gives "Planner - " followed
        // by the department and location display values. An empty job_function starts straight at
        // the department display value.
        holder.function.text  = filteredUsers[position].job_function.string+ (if (filteredUsers[position].job_function.string != "" && (filteredUsers[position].department.string != "" || filteredUsers[position].location.display_value.toString() != "")){" - "}else{""})+ filteredUsers[position].department.display_value+" "+ filteredUsers[position].location.display_value

        // Both branches load an image, so a recycled row never keeps the previous employee's
        // picture.
        if (filteredUsers[position].picture.stringarray.isNotEmpty()) {
            holder.profileImage.loadRoundedImage(Router.getMediaUrl(filteredUsers[position].picture.stringarray[0]))
        } else {
            holder.profileImage.loadRoundedImage(R.drawable.user_placeholder_profile)
        }

        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time, so the serialized employee is the one the row
            // holds now, not the one at the position captured during bind.
            globalContext.startActivity(Intent(globalContext, UserDetail::class.java).putExtra("employee", Gson().toJson(filteredUsers[holder.adapterPosition])))
        }
    }

    override fun getItemCount(): Int = filteredUsers.size
}
