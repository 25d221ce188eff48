package com.ralrelia.jewelryshopper.model

enum class AudioPlayMode {
  SINGLE,//单首播放
  SINGLE_CIRCULATION,//单首列表循环播放
  COURSE_CIRCULATION//课程列表循环播放
}
