/*
 * Launch trampoline: it opens MainActivity and finishes at once, so this activity does not stay in
 * the back stack.
 */
package com.zm.clean

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

class StartActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this@StartActivity, MainActivity::class.java))
        finish()
    }
}
