/*
 * Shows one multiple-choice inspection question, read as JSON from the "question" intent extra,
 * and lets the user pick an answer, add a comment and attach photos. The chosen option is written
 * into a shared Answer, and photos are held in the images map under keys that are also listed in
 * answer.attachment. Next stores the answer in InspectionHelper.formStructure at the question's
 * position and starts the following position, while back or home starts the previous one. Slider
 * layout, delete handling and the photo callback all rely on images and answer.attachment naming
 * the same keys.
 */
package nl.ralrono.core.controller.inspection

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.glide.slider.library.SliderLayout
import com.google.gson.Gson

import nl.ralrono.R
import nl.ralrono.core.controller.InfoScreen
import nl.ralrono.core.controller.inspection.overview.InspectionQuestionOverview
import nl.ralrono.core.helper.InspectionHelper
import nl.ralrono.core.helper.getSingleImagePicker
import nl.ralrono.core.helper.showCustomSnackbar
import nl.ralrono.core.model.InspectionLocalQuestion
import nl.ralrono.core.model.InspectionQuestion
import nl.wemamobile.model.LocalFile
import nl.wemamobile.view.CustomSlider
import nl.wemamobile.wemalibrary.ApplicationActivity
import nl.wemamobile.wemalibrary.DialogHelper
import nl.wemamobile.wemalibrary.FileHelper
import nl.wemamobile.wemalibrary.delayAnimation
import nl.wemamobile.wemalibrary.getGlobalContext
import nl.wemamobile.wemalibrary.getINFO

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class MultipleChoiceScreen : ApplicationActivity() {

    lateinit var question: InspectionLocalQuestion
    var answer: InspectionLocalQuestion.Answer = InspectionLocalQuestion.Answer()
    /**
     * Photo picker whose chooser is opened in setupActionLayout and whose result is delivered
     * through onActivityResult.
     */
    var easyImage = getSingleImagePicker()
    /**
     * Maps each attachment key to its picked or previously stored file; the keys are meant to
     * match entries of answer.attachment.
     */
    var images: HashMap<String, LocalFile> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inspection_multiple_choice_screen)
        InspectionHelper.addActivity(this)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        showBackButton()
        setTitle("")
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).text = "Werkplekinspectie"
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.custom_title).visibility = View.VISIBLE
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.logo).visibility = View.GONE

        // The question must be parsed before setupLocalAnswer and setupDetail run, and
        // setupLocalAnswer must precede setupDetail because setupDetail fills the comment field
        // from answer.comment.
        question = Gson().fromJson(intent.getStringExtra("question"), InspectionLocalQuestion::class.java)
        setupLocalAnswer()
        setupDetail()
        setupActionLayout()
    }

    private fun setupDetail() {
        findViewById<TextView>(R.id.textView).text = question.question.categoryLabel
        findViewById<TextView>(R.id.question_label).text = question.question.question
        findViewById<RecyclerView>(R.id.answer_list).layoutManager = LinearLayoutManager(getGlobalContext())
        findViewById<RecyclerView>(R.id.answer_list).adapter = MultipleChoiceAdapter(question.question.answer, this)
        findViewById<EditText>(R.id.comment).setText(answer.comment)

        // The tooltip button stays in its layout state unless the tooltip is non-null and
        // non-empty.
        if (question.question.tooltip != null && question.question.tooltip != "") {
            findViewById<ImageView>(R.id.tooltip_btn).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tooltip_btn).setOnClickListener {
                getGlobalContext().startActivity(
                    Intent(getGlobalContext(), InfoScreen::class.java)
                        .putExtra("description", question.question.tooltip)
                )
            }
        }



        findViewById<TextView>(R.id.next_btn).setOnClickListener {
            // An answerID of -1 is treated as no option chosen, so the user cannot move on without
            // picking one.
            if (answer.answerID == -1) {
                showCustomSnackbar("Vul een antwoord in", getINFO())
                return@setOnClickListener
            }

            // With no images the attachment list is kept as it is; otherwise it is rebuilt from
            // the images keys in HashMap order, which need not match the slider order.
            if (images.isNotEmpty()) {
                answer.attachment = setupImagesToAnswer()
            }

            answer.comment = findViewById<EditText>(R.id.comment).text.toString()
            (InspectionHelper.formStructure[question.position]).answer = answer
            InspectionHelper.startNewActivity((question.position + 1))
            finish()
        }
    }

    private fun setupLocalAnswer() {
        // to make it display the right information we will transform the available data to the localQuestion

        answer.categoryLabel = question.question.categoryLabel
        answer.questionID = question.question.id
        answer.questionLabel = question.question.question
        answer.type = question.question.type

        // The attachment list is assigned by reference, so adding or removing keys later also
        // changes question.answer.attachment.
        answer.answerID = question.answer.answerID
        answer.answerLabel = question.answer.answerLabel
        answer.attachment = question.answer.attachment
        answer.comment = question.answer.comment


        // Only keys that already have a file in filesForInspection get an image; other keys stay
        // in attachment without an entry in images.
        for (key in answer.attachment) {
            if (InspectionHelper.filesForInspection[key] != null) {
                images[key] = InspectionHelper.filesForInspection[key]!!
            }
        }

        if (answer.attachment.isNotEmpty()) {
            setupImageLayout()
        }
    }


    /**
     * Copies the picked option's id and text into answer and makes question.answer point at the
     * same object, so both share one Answer.
     */
    fun setupAnswer(givenAnswer: InspectionQuestion.Answer) {
        answer.answerID = givenAnswer.id
        answer.answerLabel = givenAnswer.text
        question.answer = answer
    }

    private fun setupActionLayout() {
        findViewById<LinearLayout>(R.id.image_btn).setOnClickListener {
            checkPersmissions(
                listOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            ) { granted ->
                if (granted) {
                    // The chooser opens only when the permission callback reports granted;
                    // otherwise the tap does nothing.
                    easyImage.openChooser(this)
                }
            }
        }
    }

    /**
     * Rebuilds the slider from scratch each time, with one slide per attachment key in list order,
     * and rebinds the delete listener.
     */
    fun setupImageLayout() {
        delayAnimation(findViewById<ConstraintLayout>(R.id.parent_view))

        if (answer.attachment.isNotEmpty()) {

            findViewById<SliderLayout>(R.id.slider).visibility = View.VISIBLE

            findViewById<SliderLayout>(R.id.slider).removeAllSliders()

            for (key in answer.attachment) {
                findViewById<SliderLayout>(R.id.slider).addSlider(
                    CustomSlider().image(
                        images[key]?.fileName
                    )
                )
            }

        } else {
            findViewById<SliderLayout>(R.id.slider).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.delete_btn).setOnClickListener {
            // Deletion relies on slider index matching attachment index: with attachment ["12_0",
            // "12_1"] and the slider on position 1, "12_1" is dropped from images and attachment
            // and its slide is removed.
            images.remove(answer.attachment[findViewById<SliderLayout>(R.id.slider).currentPosition])
            answer.attachment.removeAt(findViewById<SliderLayout>(R.id.slider).currentPosition)
            findViewById<SliderLayout>(R.id.slider).removeSliderAt(findViewById<SliderLayout>(R.id.slider).currentPosition)
            // The slider is hidden once the last image is gone, just as setupImageLayout hides it
            // when there are no attachments.
            if (answer.attachment.isEmpty()) {
                findViewById<SliderLayout>(R.id.slider).visibility = View.GONE
            }

        }

    }

    private fun setupImagesToAnswer(): MutableList<String> {
        // Besides collecting the keys, each file is registered in
        // InspectionHelper.filesForInspection so it is available beyond this screen.
        val imagesToReturn = mutableListOf<String>()

        images.forEach { (key, localFile) ->

            InspectionHelper.filesForInspection[key] = localFile
            imagesToReturn.add(key)
        }

        return imagesToReturn
    }

    override fun onDestroy() {
        // Result code 100 is set before the activity is removed from InspectionHelper's tracking.
        setResult(100)
        InspectionHelper.removeSingleActivity(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // On the first question, leaving needs confirmation and no other question is started;
        // elsewhere the previous question is started before this one closes.
        if (question.position == 0) {
            DialogHelper.showAlertDialog("Weet je zeker dat je wilt stoppen?",
                { _, _ ->
                    super.onBackPressed()
                }, null
            )
        } else {
            InspectionHelper.startNewActivity((question.position - 1))
            finish()
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home repeats the back logic but closes with finish() instead of super.onBackPressed().
        if (item.itemId == android.R.id.home) {
            if (question.position == 0) {
                DialogHelper.showAlertDialog("Weet je zeker dat je wilt stoppen?",
                    { _, _ ->
                        finish()
                    }, null
                )
            } else {
                InspectionHelper.startNewActivity((question.position - 1))
                finish()
            }
        }

        // The overview receives the current position and this screen closes; the method always
        // returns false.
        if (item.itemId == R.id.list_btn) {
            startActivity(
                Intent(getGlobalContext(), InspectionQuestionOverview::class.java)
                    .putExtra("currentQuestion", question.position)
            )
            finish()
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.inspection_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        easyImage.handleActivityResult(requestCode, resultCode, data, getGlobalContext(),
            object : DefaultCallback() {
                override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                    if (imageFiles.isNotEmpty()) {
                        val path = imageFiles[0].file.path

                        // The next free number, so a key left by a deleted image is not reused.
                        var index = answer.attachment.size
                        // Example: for question id 12 with attachment ["12_1"], the start index is
                        // 1, "12_1" is taken, so the new key is "12_2".
                        while ("${question.question.id}_$index" in answer.attachment) index++
                        val name = "${question.question.id}_$index"
                        val jpegByteArray = FileHelper.getByteArrayFromBitmap(path)
                        images[name] = LocalFile(path, jpegByteArray)
                        answer.attachment.add(name)
                        setupImageLayout()
                    }
                }
            })
    }
}
