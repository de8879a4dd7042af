// Stand-in for the Fotoapparat camera library (io.fotoapparat.characteristic), written for this
// project: which camera is used.
package io.fotoapparat.characteristic

enum class LensPosition { BACK, FRONT }
