package vn.com.renvalin.MonitorGroup;

/**
 * In case we have new feature to update the protocol data in realtime,
 * it should call MonitorGroupsFragmentNeedToUpdateView call back in the monitor group to update the data.
 * Don't forget to add the new interface Object to the MainActivity
 * MainActivity.addmIMonitorGroups(this);
 * MainActivity.removemIMonitorGroups(this);
 * */
public interface IMonitorGroups {
    /**
     * Called when new data arrives so the view can refresh. Implementers register in onResume and
     * unregister in onPause, as MonitorGroupFragment does.
     */
    void MonitorGroupsFragmentNeedToUpdateView();
}
