package com.melvira.www.function.liveVideo

/**
 * Empty class with no properties, so it carries no data.
 */
class Private
