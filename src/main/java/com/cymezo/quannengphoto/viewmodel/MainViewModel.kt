/*
 * Loads the app switch into UserManager, and loads the spec groups for the home list while driving
 * status from loading to hidden, error or network error.
 */
package com.cymezo.quannengphoto.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.quannengphoto.model.bean.apiV2.SpecsGroupResponse
import com.cymezo.quannengphoto.network.HttpRequestManger
import app.shared.base.store.UserManager

class MainViewModel : BaseViewModel() {

    val specGroups = MutableLiveData<List<SpecsGroupResponse.SpecGroup>>()

    /**
     * The StatusView type: 1 loading, 2 error, 3 network error, 5 hidden.
     */
    val status = MutableLiveData<Int>()

    /**
     * Prices and beauty settings, kept for the other screens.
     */
    fun loadAppSwitch() {
        request({ HttpRequestManger.apiServiceLazy.getAppSwitch() }, {
            if (it.code == 200) UserManager.saveAppSwitchBean(it)
        })
    }

    fun loadSpecGroups() {
        // Set to loading before each attempt, so a retry shows loading again.
        status.value = 1
        request({ fetchSpecGroup() }, {
            if (it.code == 200) {
                // A null data list is posted as empty, which shows no rows but still hides the
                // status view.
                specGroups.value = it.data.orEmpty()
                status.value = 5
            } else {
                showMessage(it.error.toString())
                status.value = 2
            }
        }, {
            status.value = 3
        })
    }
}
