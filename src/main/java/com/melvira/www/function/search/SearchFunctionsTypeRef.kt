/*
 * Subclassing TypeRefrence fixes the paged FunctionsBean list response type, whose type property
 * getFunctions hands to Gson.
 */
package com.melvira.www.function.search

import com.melvira.www.base.BaseHttpPageResponse
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.main.welcome.TypeRefrence

class SearchFunctionsTypeRef : TypeRefrence<BaseHttpPageResponse<ArrayList<FunctionsBean>>>() {

}
