/*
 * Writes a PNG of a view tree, choosing the path by the Robolectric graphics mode in the active
 * configuration. In native mode the root draws itself into an ARGB bitmap. Otherwise the code
 * walks the tree and paints a java.awt image: it fills solid-colour backgrounds, outlines every
 * shown view and writes TextView text at its window position.
 */
package com.zm.clean

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileOutputStream
import javax.imageio.ImageIO

/**
 * Saves a PNG of a window: real pixels under GraphicsMode NATIVE (Linux x86_64, macOS, Windows);
 * under LEGACY (any arch, e.g. Linux arm64 where nativeruntime-dist-compat 1.0.19 has no library)
 * a wireframe drawn with java.awt from the view tree: view bounds, colour backgrounds and texts.
 */
object ScreenCapture {
    fun isNative() = ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE

    fun save(root: View, file: File): File {
        // The folder is created first so either writer can open the file.
        file.absoluteFile.parentFile.mkdirs()
        if (isNative()) {
            // Both paths need a laid-out root: a zero width or height makes the bitmap or
            // BufferedImage constructor throw.
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
        val img = BufferedImage(root.width, root.height, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.color = java.awt.Color.WHITE
        // White is what shows wherever no view paints.
        g.fillRect(0, 0, root.width, root.height)
        fun walk(v: View) {
            // Returning here also skips the whole subtree of a hidden or zero-size view.
            if (v.visibility != View.VISIBLE || v.width == 0 || v.height == 0) return
            // Window coordinates are used, not parent offsets, so the image lines up only while
            // the root sits at the window origin.
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            (v.background as? ColorDrawable)?.let {
                // Only ColorDrawable backgrounds are filled; the true flag keeps their alpha, and
                // other drawables leave the area unpainted.
                g.color = java.awt.Color(it.color, true); g.fillRect(at[0], at[1], v.width, v.height)
            }
            g.color = java.awt.Color(0xCCCCCC)
            // Width and height minus one keep the grey outline inside the view's own bounds.
            g.drawRect(at[0], at[1], v.width - 1, v.height - 1)
            if (v is TextView && v.text.isNotEmpty()) {
                g.color = java.awt.Color(v.currentTextColor, true)
                g.font = Font(Font.SANS_SERIF, Font.PLAIN, v.textSize.toInt())
                // drawString takes a baseline, so the font ascent is added below the top padding;
                // text is drawn on one line, without wrapping or gravity.
                val baseline = at[1] + v.paddingTop + g.fontMetrics.ascent
                g.drawString(v.text.toString(), at[0] + v.paddingLeft, baseline)
            }
            // Children are drawn after their parent, so they paint over it.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        g.dispose()
        ImageIO.write(img, "png", file)
        return file
    }
}
