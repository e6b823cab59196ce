package com.velsavo.BiggerCity.reactions

/**
 * Private to this file, so only code in this file can read or write these keys.
 */
private const val ARG_PARAM_ONLINE_STATUS_ID = "onlineStatusId"
private const val ARG_PARAM_MEMBER_ID = "memberId"
private const val ARG_PARAM_INDEX_PHOTO = "indexPhoto"
private const val ARG_PARAM_USERNAME = "username"
