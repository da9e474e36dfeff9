// Onboarding: the presentation slides, shown once before the first sign-in
package com.fenretec.camera.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.presentation.PresentationSlideFragment
import com.fenretec.camera.R
import com.fenretec.camera.models.Presentation
import com.rd.PageIndicatorView

class PresentationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_presentation)
        // Only the last slide passes true.
        val slides = listOf(
            Presentation(getString(R.string.presentation_title_1), getString(R.string.presentation_info_1), R.drawable.ic_presentation_1, false),
            Presentation(getString(R.string.presentation_title_2), getString(R.string.presentation_info_2), R.drawable.ic_presentation_2, false),
            Presentation(getString(R.string.presentation_title_3), getString(R.string.presentation_info_3), R.drawable.ic_presentation_3, true)
        )
        val indicator = findViewById<PageIndicatorView>(R.id.page_indicator)!!
        // The dot count must match getItemCount.
        indicator.setCount(slides.size)
        val pager = findViewById<ViewPager2>(R.id.view_pager_presentation)!!
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = slides.size
            // Each page gets a new fragment; the slide goes in as a Serializable argument, so it
            // is restored when the fragment is recreated.
            override fun createFragment(position: Int): Fragment = PresentationSlideFragment().apply {
                arguments = Bundle().apply { putSerializable("itemPresentation", slides[position]) }
            }
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Keeps the selected dot in step with swipes.
            override fun onPageSelected(position: Int) = indicator.setSelection(position)
        })
    }
}
