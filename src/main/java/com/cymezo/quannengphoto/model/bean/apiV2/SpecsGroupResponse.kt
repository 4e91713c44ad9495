/*
 * Answer of the spec groups request: named groups, each listing its specs as PhotoParams.
 */
package com.cymezo.quannengphoto.model.bean.apiV2

import java.io.Serializable

class SpecsGroupResponse : BaseBean() {
    var data: List<SpecGroup>? = null

    class SpecGroup : Serializable {
        var group_name: String? = null
        var specs: List<SearchSpecIdBean.PhotoParams>? = null
    }
}
