/*
 * Holds one immutable record of scalar fields plus nested Fake, Meta, PullUrls, Robot and Template
 * values, with no behaviour beyond what a data class generates.
 */
package com.melvira.www.function.liveVideo

/**
 * Every property is a non-null val, so each must be supplied when constructing; equals, hashCode,
 * toString and copy cover all of them, timestamps stay unparsed strings, and both List<Any> fields
 * leave their element type open.
 */
data class Item(
    val agentId: Int,
    val app: String,
    val categoryId: Int,
    val chatRoomMode: String,
    val chatRoomProvider: String,
    val createdAt: String,
    val endedAt: String,
    val expired: Boolean,
    val fake: Fake,
    val groupId: Int,
    val id: String,
    val imgCover: String,
    val isArchived: Boolean,
    val isEpilogueEnabled: Boolean,
    val isFakeEnabled: Boolean,
    val isFilterAllEnabled: Boolean,
    val isLiveEnabled: Boolean,
    val isPrologueEnabled: Boolean,
    val isPushing: Boolean,
    val isRobotEnabled: Boolean,
    val isTranscodable: Boolean,
    val link: String,
    val liveProvider: String,
    val liveTranscodeList: List<Any>,
    val maxConcurrentUser: Int,
    val maxEpilogueTime: Int,
    val maxPushingTime: Int,
    val meta: Meta,
    val name: String,
    val progress: String,
    val pullDomain: String,
    val pullUrls: PullUrls,
    val pushDomain: String,
    val robot: Robot,
    val startedAt: String,
    val status: String,
    val stream: String,
    val subagentIds: List<Any>,
    val subscribeNotifyChannel: String,
    val template: Template,
    val updatedAt: String
)
