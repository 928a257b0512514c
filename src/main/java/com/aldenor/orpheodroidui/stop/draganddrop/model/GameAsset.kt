package com.aldenor.orpheodroidui.stop.draganddrop.model

import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption

/** A matching game's options and answers (the propositions). */
class GameAsset(val options: List<ImageOption>, val answers: List<ImageAnswer>)
