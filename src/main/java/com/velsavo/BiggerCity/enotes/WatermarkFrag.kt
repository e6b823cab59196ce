package com.velsavo.BiggerCity.enotes

// PLACEHOLDER (lead's branch only; replaced by the basics helper's class)
import androidx.fragment.app.Fragment

class WatermarkFrag : Fragment()
