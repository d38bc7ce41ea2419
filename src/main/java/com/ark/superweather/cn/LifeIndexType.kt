package com.ark.superweather.cn

import com.oh.app.R

/**
 * The kinds of life index, each with its title and icon.
 */
enum class LifeIndexType(val title: String, val iconRes: Int) {
    AC("空调", R.drawable.life_index_ac),
    AIR_POLLUTION("空气污染扩散", R.drawable.life_index_air_pollution),
    AIRING("晾晒", R.drawable.life_index_airing),
    ALLERGY("过敏", R.drawable.life_index_allergy),
    BEER("啤酒", R.drawable.life_index_beer),
    BOATING("划船", R.drawable.life_index_boating),
    CAR_WASHING("洗车", R.drawable.life_index_car_washing),
    CHILL("风寒", R.drawable.life_index_chill),
    COMFORT("舒适度", R.drawable.life_index_comfort),
    DATING("约会", R.drawable.life_index_dating),
    DRESSING("穿衣", R.drawable.life_index_dressing),
    FISHING("钓鱼", R.drawable.life_index_fishing),
    FLU("感冒", R.drawable.life_index_flu),
    HAIR_DRESSING("美发", R.drawable.life_index_hair_dressing),
    KITE_FLYING("放风筝", R.drawable.life_index_kite_flying),
    MAKEUP("化妆", R.drawable.life_index_makeup),
    MOOD("心情", R.drawable.life_index_mood),
    MORNING_SPORT("晨练", R.drawable.life_index_morning_sport),
    NIGHT_LIFE("夜生活", R.drawable.life_index_night_life),
    ROAD_CONDITION("路况", R.drawable.life_index_road_condition),
    SHOPPING("逛街", R.drawable.life_index_shopping),
    SPORT("运动", R.drawable.life_index_sport),
    SUNSCREEN("防晒", R.drawable.life_index_sunscreen),
    TRAFFIC("交通", R.drawable.life_index_traffic),
    TRAVEL("旅游", R.drawable.life_index_travel),
    UMBRELLA("雨伞", R.drawable.life_index_umbrella),
    UV("紫外线", R.drawable.life_index_uv)
}
