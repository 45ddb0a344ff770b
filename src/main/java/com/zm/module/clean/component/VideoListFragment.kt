/*
 * Lists one storage folder's videos for a tab of the video page. It queries the files on the IO
 * dispatcher, then fills a plain text list on the main thread, each line being the file name and
 * its size. The list's empty view shows while the adapter has no rows.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zm.module.clean.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.file.FileCategoryHelper
import utils.file.FileUtils
import java.io.File

/** A tab of the video page: the videos under one folder of the storage, largest first, with their sizes. */
class VideoListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_video_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.lv_videos)
        list.emptyView = view.findViewById(R.id.tv_empty)
        // Runs in the view's lifecycle scope, so the coroutine is cancelled when the view is
        // destroyed and never touches a list that is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            val videos = withContext(Dispatchers.IO) {
                // The folder argument must be present; newInstance always sets it, and without it
                // this throws.
                FileCategoryHelper(context).queryFiles(FileCategoryHelper.FileCategory.Video, requireArguments().getString("folder")!!)
            }
            // Each result must have a path, since it is read with !!. Only the name and the
            // formatted size are shown.
            list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1,
                videos.map { "${File(it.path!!).name}  ${FileUtils.formatSize(it.size)}" })
        }
    }

    companion object {
        /**
         * The only way the folder gets into the arguments.
         */
        fun newInstance(folder: String) = VideoListFragment().apply { arguments = bundleOf("folder" to folder) }
    }
}
