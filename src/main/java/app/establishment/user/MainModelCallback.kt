/*
 * Passes API callback results into a MutableLiveData: a success or update sets the model as its
 * value, and an error writes its text onto the current value, doing nothing when there is none.
 */
package app.establishment.user

import androidx.lifecycle.MutableLiveData
import com.app.core.util.ApiCallback
import com.magnitudegold.data.MainModel
import com.magnitudegold.data.ResponseModel

class MainModelCallback(val liveData: MutableLiveData<MainModel>) : ApiCallback<List<MainModel?>?>() {
    override fun onSuccess(model: MainModel?) {
        liveData.value = model
    }

    override fun onUpdate(model: MainModel?) {
        liveData.value = model
    }

    override fun onError(error: String?) {
        val model: ResponseModel? = liveData.value
        if (model != null) {
            model.errorText = error!!
        }
    }
}
