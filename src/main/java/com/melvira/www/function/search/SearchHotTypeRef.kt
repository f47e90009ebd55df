/*
 * Fixes the hot-search response type, a list of SearchHotBean, for Gson parsing in getHotSearch.
 */
package com.melvira.www.function.search

import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.main.welcome.TypeRefrence

class SearchHotTypeRef : TypeRefrence<BaseHttpResponse<List<SearchModel.SearchHotBean>>>()  {
}
