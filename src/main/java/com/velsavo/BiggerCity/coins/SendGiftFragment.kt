package com.velsavo.BiggerCity.coins

/**
 * These key strings must stay unchanged, or values stored under the old keys will not be read
 * back.
 */
private const val ARG_PARAM_INDEX_PHOTO = "indexPhoto"
private const val ARG_PARAM_ONLINE_STATUS_ID = "onlineStatusId"
private const val ARG_PARAM_USERNAME = "username"
private const val ARG_PARAM_MEMBER_ID = "memberId"
