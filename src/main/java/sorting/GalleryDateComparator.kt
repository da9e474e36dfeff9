package sorting

import com.fenretec.camera.models.Gallery

object GalleryDateComparator : Comparator<Gallery> {
    /**
     * Sorts by ascending date; compareValues puts null before any value.
     */
    override fun compare(o1: Gallery, o2: Gallery): Int = compareValues(o1.date, o2.date)
}
