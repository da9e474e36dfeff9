// Room DAO of the gallery items kept on the camera phone until they are uploaded
package repository

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.fenretec.camera.models.GalleryItem

@Dao
interface CacheRepository {
    @Query("SELECT * FROM galleriesItems")
    fun getAll(): List<GalleryItem>

    /**
     * Returns the row id of the new row.
     */
    @Insert
    fun insert(item: GalleryItem): Long

    /**
     * Matches the row by id only.
     */
    @Delete
    fun delete(item: GalleryItem)

    /**
     * Removes every row.
     */
    @Query("DELETE FROM galleriesItems")
    fun clear()
}
