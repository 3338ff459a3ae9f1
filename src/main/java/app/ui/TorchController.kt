/*
 * Finds the first camera with a flash unit once, at construction, and switches its torch on
 * request through CameraManager. torchOn records the state set by the last successful request.
 * Below API 23 no camera is found and setTorch does nothing.
 */
package app.ui

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build

class TorchController(host: BaseActivity) {
    @JvmField val cameraId: String?
    val cameraManager: Any?
    @JvmField var torchOn = false

    init {
        // First camera that has a flash unit
        var chosen: String? = null
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                val cameraManager = host.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                for (id in cameraManager.cameraIdList) {
                    val flash = cameraManager.getCameraCharacteristics(id)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                    // The characteristic is a nullable Boolean, so only an explicit true selects
                    // the camera.
                    if (flash == true) {
                        chosen = id
                        break
                    }
                }
            } catch (e: Exception) { }
        }
        cameraId = chosen
        // The manager is stored as Any?, and setTorch casts it back only behind the same API
        // check.
        cameraManager = if (Build.VERSION.SDK_INT >= 23)
            host.getSystemService(Context.CAMERA_SERVICE) else null
    }

    fun setTorch(on: Boolean) {
        val id = cameraId
        if (Build.VERSION.SDK_INT >= 23 && id != null) {
            try {
                (cameraManager as CameraManager).setTorchMode(id, on)
                torchOn = on
            } catch (e: Exception) {
                // A failed request sets torchOn to false. With no flash camera, setTorch leaves
                // torchOn unchanged.
                torchOn = false
            }
        }
    }
}
