/*
 * Holds static checks about the device: the test-device flag from the service settings and whether
 * an advertising id is known.
 */
package games.my.mrgs.internal.utils;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSStringUtils;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * Whether the settings mark this device as a test device.
     */
    public static boolean isTestDevice() {
        // The cast fails with ClassCastException if the service instance is not an MRGServiceImpl.
        return ((MRGServiceImpl) MRGService.getInstance()).getServiceParams().isTestDevice();
    }

    public static boolean hasAdvertisingId() {
        return MRGSStringUtils.isNotEmpty(MRGSDevice.getInstance().getAdvertisingId());
    }
}
