// Stand-in for the platform: finds the app of a form.
package kd.bos.devportal.api;

public interface BizAppService {
    String getAppIdByFormNum(String formNum);
}
