/*
 * Base for item providers in a provider multi-type list; getAdapter narrows the inherited adapter
 * to ProviderMultiAdapter, yielding null when it is another type.
 */
package e.d.a.d.a.provider

import app.listadapter.library.adapter.base.ProviderMultiAdapter
import app.listadapter.library.adapter.base.model.item.ProviderItem
import com.chad.library.adapter.base.provider.BaseItemProvider

abstract class MultiAdapterItemProvider : BaseItemProvider<ProviderItem>() {
    override fun getAdapter(): ProviderMultiAdapter? =
        super.getAdapter() as? ProviderMultiAdapter
}
