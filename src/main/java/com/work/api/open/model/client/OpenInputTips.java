/*
 * Wraps the list of OpenTips entries for an input tips query; the list is null until set.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;
import java.util.List;

public class OpenInputTips extends ClientModel {
    private List<OpenTips> tips;
    public void setTips(List<OpenTips> tips) {
        this.tips = tips;
    }
    public List<OpenTips> getTips() {
        return tips;
    }
}
