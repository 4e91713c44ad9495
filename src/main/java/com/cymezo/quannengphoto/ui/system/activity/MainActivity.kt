/*
 * The home screen lists the specs of every group that MainViewModel loads, and opens a spec's
 * detail when it is tapped. initView wires the list, the status view's retry button and meBtn
 * (which opens MeActivity). Until the user has agreed once, it also shows the privacy dialog.
 * createObserver binds the groups and the status value to the list and the StatusView, and
 * initData then starts the app-switch load and the spec-group load.
 */
package com.cymezo.quannengphoto.ui.system.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.dialog.PrivacyDialog
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.base.BaseActivity
import com.cymezo.quannengphoto.ui.spec.activity.SpecDetailActivity
import com.cymezo.quannengphoto.ui.system.adapter.SpecListAdapter
import com.cymezo.quannengphoto.view.StatusView
import com.cymezo.quannengphoto.viewmodel.MainViewModel

/**
 * 首页: the spec list
 */
class MainActivity : BaseActivity<MainViewModel>() {

    private val specAdapter = SpecListAdapter()

    override fun layoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        // The flag is kept in this activity's own preferences, so only this screen reads or writes
        // it; it stays false until onAgree stores true.
        if (!getPreferences(MODE_PRIVATE).getBoolean(KEY_PRIVACY_AGREED, false)) showPrivacyDialog()
        findViewById<RecyclerView>(R.id.specRecyclerView).adapter = specAdapter
        specAdapter.setOnItemClickListener { _, _, position ->
            SpecDetailActivity.startById(this, specAdapter.getItem(position).spec_id!!)
        }
        // Retry reruns loadSpecGroups, which first sets status back to loading.
        findViewById<StatusView>(R.id.statusView).setOnStatusBtnClickListener(object : StatusView.onStatusBtnClickListener {
            override fun onClick() {
                mViewModel.loadSpecGroups()
            }
        })
        findViewById<Button>(R.id.meBtn).setOnClickListener {
            startActivity(Intent(this, MeActivity::class.java))
        }
    }

    private fun showPrivacyDialog() {
        val dialog = PrivacyDialog.newInstance()
        dialog.setListener(object : PrivacyDialog.AgreementListener {
            override fun onAgree() {
                getPreferences(MODE_PRIVATE).edit().putBoolean(KEY_PRIVACY_AGREED, true).apply()
                dialog.dismiss()
            }

            // Declining closes both the dialog and this screen; the flag stays unset, so the
            // dialog shows again on the next start.
            override fun onDisagree() {
                dialog.dismiss()
                finish()
            }
        })
        dialog.show(supportFragmentManager, "privacyDialog")
    }

    override fun createObserver() {
        // Groups are flattened into one list in group order, and null spec lists are skipped; for
        // example, groups holding 2 and 3 specs give 5 rows.
        mViewModel.specGroups.observe(this) { groups -> specAdapter.setList(groups.flatMap { it.specs.orEmpty() }) }
        mViewModel.status.observe(this) { findViewById<StatusView>(R.id.statusView).setStatusType(it) }
    }

    override fun initData() {
        mViewModel.loadAppSwitch()
        mViewModel.loadSpecGroups()
    }

    companion object {
        const val KEY_PRIVACY_AGREED = "privacy_agreed"
    }
}
