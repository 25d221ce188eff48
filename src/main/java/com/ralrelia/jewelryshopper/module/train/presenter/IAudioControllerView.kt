/*
 * Declares the one callback an implementing view receives to reload from a TrainLesson.
 */
package com.ralrelia.jewelryshopper.module.train.presenter

import com.ralrelia.jewelryshopper.model.TrainLesson

interface IAudioControllerView {
    fun reload(trainlesson: TrainLesson)
}
