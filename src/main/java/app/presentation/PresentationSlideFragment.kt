/*
 * Shows one presentation slide. It inflates the slide layout and fills the title, info text and
 * image from the `Presentation` passed in the arguments under "itemPresentation". It shows and
 * wires the go button only for the last item. The binding is held only between `onCreateView` and
 * `onDestroyView`.
 */
package app.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenretec.camera.databinding.PresentationSlideBinding
import com.fenretec.camera.R
import com.fenretec.camera.models.Presentation

const val DEFAULT_INDEX = 0
/**
 * Fragment that displays a presentation slide.
 */
class PresentationSlideFragment : Fragment() {

    private var _binding: PresentationSlideBinding? = null

    /**
     * Throws if read before `onCreateView` or after `onDestroyView`, because `_binding` is null
     * outside that window.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_presentation_slide, container, false)
        _binding = PresentationSlideBinding.bind(view)

        // `requireArguments` throws when no arguments were set, and the cast throws if the stored
        // value is not a `Presentation`.
        val item = requireArguments().getSerializable("itemPresentation") as Presentation
        binding.textViewTitle.text = item.title
        binding.textViewInfo.text = item.textInfo
        binding.imageViewPrensentation.setImageResource(item.imageRessource)

        // The button's visibility is changed only here, so non-last slides keep whatever
        // visibility the layout declares.
        if (item.lastItem) {
            binding.buttonGo.visibility = View.VISIBLE
            binding.buttonGo.setOnClickListener(PresentationGoClickListener(this))
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
