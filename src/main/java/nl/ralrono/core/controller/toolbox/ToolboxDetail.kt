/*
 * Shows one toolbox taken from CoreDataStorage.passedIntentData: its title, its HTML description,
 * an image or video thumbnail, an optional attachment button and one radio group per question.
 * onCreate reads the toolbox and its question list. It then calls setupDetail, which fills the
 * header and the send button and calls setupQuestions to build the question views. While the
 * toolbox is unanswered, checking a radio button updates the answered flags of that question's
 * answers and replaces the question's entry in givenAnswers. After CoreApi.sendToolboxResult calls
 * back, the toolbox is reloaded from CoreDataStorage and setupQuestions redraws the questions
 * read-only, with right and chosen answers coloured.
 */
package nl.ralrono.core.controller.toolbox

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import nl.ralrono.R
import nl.ralrono.core.api.CoreApi
import nl.ralrono.core.controller.InfoScreen
import nl.ralrono.core.controller.PdfWebview
import nl.ralrono.core.helper.CoreDataStorage
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.Toolbox
import nl.ralrono.core.model.ToolboxAnswer
import nl.ralrono.core.model.ToolboxAnswerResponse
import nl.ralrono.core.model.ToolboxQuestion
import nl.ralrono.core.model.ToolboxToSend
import nl.wemamobile.api.Router
import nl.wemamobile.controller.YoutubeFullScreen
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.INFO
import nl.wemamobile.wemalibrary.SUCCESS
import nl.wemamobile.wemalibrary.fromHtml
import nl.wemamobile.wemalibrary.globalContext
import nl.wemamobile.wemalibrary.loadImage
import nl.wemamobile.wemalibrary.openFullScreen

class ToolboxDetail : ApplicationActivity() {
    /**
     * Set in onCreate and replaced by the reloaded copy in the send callback; setupQuestions reads
     * its answered flag and result each time it runs.
     */
    lateinit var toolbox: Toolbox
    /**
     * Set once in onCreate and never reloaded, so every rebuild of the question views uses these
     * same question and answer objects.
     */
    lateinit var questionList: List<ToolboxQuestion>
    /**
     * Holds at most one entry per question id, because setAnswer removes an older entry before
     * adding. Its size is compared with questionList.size to decide whether sending is allowed.
     */
    private val givenAnswers: MutableList<ToolboxAnswerResponse> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.toolbox_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        title = ""
        showBackButton()

        // The unsafe cast throws if the stored value is null or is not a Toolbox, so the caller
        // must store the toolbox before starting this activity.
        toolbox = CoreDataStorage.passedIntentData as Toolbox

        questionList = toolbox.toolbox_questions.questionList

        setupDetail()
    }

    private fun setupDetail(){
        findViewById<TextView>(R.id.survey_title).text = toolbox.name.string
        findViewById<TextView>(R.id.survey_desc).text = fromHtml(toolbox.description.string)

        // Image priority: the first overview image comes first, and a tap opens all overview
        // images full screen. Otherwise the YouTube thumbnail is built from the video id. With
        // neither, the image view is hidden.
        if(toolbox.overview_image.stringarray.isNotEmpty()){
            val thumb = findViewById<ImageView>(R.id.image)
            thumb.loadImage(Router.getMediaUrl(toolbox.overview_image.stringarray[0]))

            findViewById<ImageView>(R.id.image).setOnClickListener {
                openFullScreen(findViewById(R.id.image),toolbox.overview_image.stringarray)
            }
        }else{
            if(toolbox.video.string != ""){
                val thumb = findViewById<ImageView>(R.id.image)
                thumb.loadImage("https://img.youtube.com/vi/" + toolbox.video.string + "/hqdefault.jpg")
            }else{
                findViewById<ImageView>(R.id.image).visibility = ImageView.GONE
            }
        }

        // With a video, this listener replaces the full-screen listener set above, so a tap plays
        // the video even when an overview image is shown. The play arrow is hidden only when there
        // is no video.
        if(toolbox.video.string != ""){
            findViewById<ImageView>(R.id.image).setOnClickListener {
                startActivity(Intent(this, YoutubeFullScreen::class.java).putExtra("video", toolbox.video.string))
            }
        }else{
            findViewById<ImageView>(R.id.play_arrow).visibility = ImageView.GONE
        }

        // Only the first attachment is used; its media URL is passed to PdfWebview inside the
        // Google Drive embedded viewer address.
        if(toolbox.attachment.stringarray.isNotEmpty()){
            findViewById<ImageView>(R.id.arrow_right).visibility = ImageView.VISIBLE
            findViewById<TextView>(R.id.pdf_btn).visibility = TextView.VISIBLE

            findViewById<TextView>(R.id.pdf_btn).setOnClickListener {
                startActivity(
                    Intent(this, PdfWebview::class.java)
                        .putExtra(
                            "url",
                            "https://drive.google.com/viewerng/viewer?embedded=true&url=" +
                                    Router.getMediaUrl(toolbox.attachment.stringarray[0])
                        )
                )
            }
        }
        setupQuestions()

        // An answered toolbox gets a greyed button with no click listener. Otherwise the listener
        // below validates and sends the answers.
        if(toolbox.answered){
            findViewById<TextView>(R.id.send_btn).text = "Afgerond"
            findViewById<TextView>(R.id.send_btn).background.setColorFilter(Color.parseColor("#e9e9e9"), PorterDuff.Mode.SRC_ATOP)
        }else {
            findViewById<TextView>(R.id.send_btn).setOnClickListener {
                // This compares counts only. Because setAnswer keeps one entry per question id,
                // equal sizes mean every question has an answer, given unique question ids. For
                // example, with 3 questions and 2 chosen, sizes 2 and 3 differ and the info
                // snackbar is shown.
                if (givenAnswers.size == questionList.size) {
                    // The progress dialog is hidden only inside the send callback.
                    DialogHelper.showProgressDialog()
                    CoreApi.sendToolboxResult(ToolboxToSend(toolbox._id, givenAnswers)) {
                        // The toolbox is reloaded by id from CoreDataStorage.toolbox; the !!
                        // throws if that id is not in the list. questionList is not reloaded, so
                        // the rebuild uses the questions from onCreate together with the new
                        // toolbox's answered flag and result.
                        toolbox =
                            CoreDataStorage.toolbox.find { it._id == toolbox._id }!!
                        // Rebuilds the questions with the reloaded toolbox. If it is now answered,
                        // the block below greys the button and removes its listener.
                        setupQuestions()
                        DialogHelper.hideProgressDialog()

                        showCustomSnackbar(
                            "Antwoorden ingestuurd",
                            SUCCESS
                        )
                    }
                } else {
                    showCustomSnackbar(
                        "Vul alle antwoorden in",
                        INFO
                    )
                }
            }
        }
    }

    /**
     * Builds one view per question into toolbox_survey_layout, either as an editable radio list or
     * as a read-only result view, depending on toolbox.answered. It is called from setupDetail and
     * again after a successful send.
     */
    fun setupQuestions(){
        // Repeated here so that the button is greyed and sends no more after a successful send,
        // when setupQuestions runs again.
        if(toolbox.answered){
            findViewById<TextView>(R.id.send_btn).text = "Afgerond"
            findViewById<TextView>(R.id.send_btn).background.setColorFilter(Color.parseColor("#e9e9e9"), PorterDuff.Mode.SRC_ATOP)
            findViewById<TextView>(R.id.send_btn).setOnClickListener(null)
        }
        // Clears the views from any earlier run so a rebuild does not add the questions twice.
        findViewById<LinearLayout>(R.id.toolbox_survey_layout).removeAllViews()

        for (question in questionList) run {
            // Inflated with attachToRoot false so the item gets the parent's layout params but is
            // added explicitly at the end of the loop.
            val listItem: View = LayoutInflater.from(this).inflate(
                R.layout.toolbox_question_layout,
                findViewById(R.id.toolbox_survey_layout), false
            )

            listItem.findViewById<TextView>(R.id.question).text = question.question
            // The info button appears only for a non-empty tooltip, and the tooltip is shown in
            // InfoScreen, started through globalContext.
            if (question.tooltip != "") {
                listItem.findViewById<ImageView>(R.id.info_btn).visibility = ImageView.VISIBLE
                listItem.findViewById<ImageView>(R.id.info_btn).setOnClickListener {
                    globalContext.startActivity(
                        Intent(globalContext, InfoScreen::class.java).putExtra(
                            "description", question.tooltip
                        )
                    )
                }
            }

            // One RadioButton per answer, added to this item's radio group in the order of
            // question.answer.
            for (answer in question.answer) run {
                val radioBtn: RadioButton = RadioButton(this)
                radioBtn.text = answer.text
                radioBtn.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                radioBtn.textSize = 18f

                if(toolbox.answered){
                    //figure out if selected
                    val preResult = toolbox.result.find { it.questionID == question.id }
                    // With no stored result for this question, answer.answered keeps whatever
                    // value it already had. With a result whose answerID is 3, only the answer
                    // with id 3 is marked answered and all others are cleared.
                    if(preResult != null){
                        if(answer.id == preResult.answerID){
                            answer.answered = true
                        }else{
                            answer.answered = false
                        }
                    }

                    // Base tint in the result view: right answers are green and all other answers
                    // dark grey, the same in enabled and disabled states.
                    if(answer.right_answer){
                        val colorStateList = ColorStateList(
                            arrayOf(
                                intArrayOf(-android.R.attr.state_enabled), intArrayOf(
                                    android.R.attr.state_enabled
                                )
                            ),
                            intArrayOf(
                                Color.parseColor("#009933"),  // disabled
                                Color.parseColor("#009933") // enabled
                            )
                        )

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            radioBtn.buttonTintList = colorStateList
                        }
                    }else{
                        val colorStateList = ColorStateList(
                            arrayOf(
                                intArrayOf(-android.R.attr.state_enabled), intArrayOf(
                                    android.R.attr.state_enabled
                                )
                            ),
                            intArrayOf(
                                Color.parseColor("#333333"),  // disabled
                                Color.parseColor("#333333") // enabled
                            )
                        )

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            radioBtn.buttonTintList = colorStateList
                        }
                    }

                    // The chosen answer is checked. If it is wrong, its text and tint turn red; if
                    // it is right, it keeps the dark text and gets a green tint.
                    if(answer.answered){
                        radioBtn.isChecked = true

                        radioBtn.setTextColor(Color.parseColor("#333333"))

                        if(!answer.right_answer) {
                            radioBtn.setTextColor(Color.RED)

                            val colorStateList = ColorStateList(
                                arrayOf(
                                    intArrayOf(-android.R.attr.state_enabled), intArrayOf(
                                        android.R.attr.state_enabled
                                    )
                                ),
                                intArrayOf(
                                    Color.RED,  // disabled
                                    Color.RED // enabled
                                )
                            )

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                radioBtn.buttonTintList = colorStateList
                            }
                        }else{
                            val colorStateList = ColorStateList(
                                arrayOf(
                                    intArrayOf(-android.R.attr.state_enabled), intArrayOf(
                                        android.R.attr.state_enabled
                                    )
                                ),
                                intArrayOf(
                                    Color.parseColor("#009933"),  // disabled
                                    Color.parseColor("#009933") // enabled
                                )
                            )

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                radioBtn.buttonTintList = colorStateList
                            }

                        }
                    }

                    // Disabled so the result of an answered toolbox cannot be changed.
                    radioBtn.isEnabled = false
                }else {
                    //set color
                    val colorStateList = ColorStateList(
                        arrayOf(
                            intArrayOf(-android.R.attr.state_enabled), intArrayOf(
                                android.R.attr.state_enabled
                            )
                        ),
                        intArrayOf(
                            Color.GRAY,  // disabled
                            Color.GRAY // enabled
                        )
                    )

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        radioBtn.buttonTintList = colorStateList
                    }

                    radioBtn.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {

                            if (buttonView != null && buttonView.parent is RadioGroup) {
                                val group: RadioGroup =
                                    buttonView.parent as RadioGroup
                                group.clearCheck()
                            }

                            // Clears the previously flagged answer first, so at most one answer of
                            // this question has answered set when this one is flagged.
                            val preAnswer = question.answer.find { it.answered }
                            if(preAnswer != null){
                                preAnswer.answered = false
                            }

                            answer.answered = true

                            setAnswer(
                                question.id,
                                question.question,
                                answer.id,
                                answer.text,
                                answer.right_answer
                            )
                        }
                    }
                }

                listItem.findViewById<RadioGroup>(R.id.radio_group)
                    .addView(radioBtn)
            }

            findViewById<LinearLayout>(R.id.toolbox_survey_layout).addView(
                listItem
            )
        }
    }

    /**
     * Replaces any earlier entry for the same question id. For example, choosing answer 2 and then
     * answer 5 for question "q1" leaves one entry for "q1" with answerID 5, now at the end of the
     * list.
     */
    private fun setAnswer(question_id: String, questionValue: String, answerID: Int, answerLabel: String, isRight: Boolean){
        val answer = givenAnswers.find { it.questionID == question_id }
        if(answer == null){
            addToAnswers(question_id, questionValue, answerID, answerLabel, isRight)
        }else{
            givenAnswers.remove(answer)
            addToAnswers(question_id, questionValue, answerID, answerLabel, isRight)
        }
    }

    /**
     * Appends without checking for duplicates, so callers must remove an existing entry for the
     * question first, as setAnswer does.
     */
    private fun addToAnswers(question_id: String, questionValue: String, answerID: Int, answerLabel: String, isRight: Boolean){
        givenAnswers.add(ToolboxAnswerResponse(question_id, questionValue, answerID, answerLabel, isRight))
    }
}
