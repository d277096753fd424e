package com.briveren.thaopx.mms_vpntit.mamagePoint
