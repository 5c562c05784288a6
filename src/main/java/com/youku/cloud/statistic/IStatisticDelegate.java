/*
 * Contract for a statistics component that receives the Application instance through init.
 */
package com.youku.cloud.statistic;

import android.app.Application;

public interface IStatisticDelegate {

    public void init(Application app);

}
