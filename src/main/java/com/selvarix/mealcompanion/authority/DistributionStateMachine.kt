/*
 * Decides how one incoming event changes a record, without touching storage or reading the clock.
 * apply derives the confirm instant t2 and reconcile deadline tW from collectedAt, then passes the
 * event to one handler per stored state. Each handler returns a Transition of ACCEPTED, DUPLICATE
 * or REJECTED, with a reason only on rejections, plus the resulting state. The caller passes now,
 * so any moment can be replayed.
 */
package com.selvarix.mealcompanion.authority

import com.selvarix.mealcompanion.common.MealDistributionConstants
import com.selvarix.mealcompanion.common.RecordStatus
import java.time.Instant

/**
 * Pure, time-injectable distribution state machine: decides how an incoming
 * event applies to an existing record.
 */
object DistributionStateMachine {

    fun apply(
        collectedAt: Instant,
        existing: ExistingRecord?,
        incoming: IncomingEvent,
        now: Instant
    ): Transition {
        val t2 = collectedAt.plusSeconds(MealDistributionConstants.CONFIRM_DELAY_SECONDS)
        val tW = collectedAt.plusSeconds(MealDistributionConstants.RECONCILE_WINDOW_SECONDS)

        // A missing record and each stored status go to their own handler.
        return when (existing?.status) {
            null -> applyToNone(incoming, t2)
            RecordStatus.COLLECTED -> applyToCollected(incoming, t2, tW, now)
            RecordStatus.CONFIRMED -> applyToConfirmed(incoming)
            RecordStatus.CANCELED -> applyToCanceled(incoming)
        }
    }

    private fun applyToNone(incoming: IncomingEvent, t2: Instant): Transition =
        when (incoming.event) {
            RecordStatus.COLLECTED -> accepted(RecordStatus.COLLECTED)
            RecordStatus.CONFIRMED -> accepted(RecordStatus.CONFIRMED)
            // A cancel for an unknown record is accepted only with a canceledAt at or before t2;
            // otherwise it is rejected as WINDOW_EXPIRED with no resulting state.
            RecordStatus.CANCELED ->
                if (validAction(incoming.canceledAt, t2)) accepted(RecordStatus.CANCELED)
                else rejected(TransitionReason.WINDOW_EXPIRED, null)
        }

    private fun applyToCollected(incoming: IncomingEvent, t2: Instant, tW: Instant, now: Instant): Transition =
        when (incoming.event) {
            RecordStatus.COLLECTED -> duplicate(RecordStatus.COLLECTED)
            RecordStatus.CONFIRMED -> accepted(RecordStatus.CONFIRMED)
            // Needs canceledAt at or before t2 and now at or before tW. With t2 at +120 s and tW
            // at +600 s, a cancel stamped +90 s that arrives at +700 s is rejected, and the record
            // stays COLLECTED.
            RecordStatus.CANCELED ->
                if (validCancel(incoming.canceledAt, t2, tW, now)) accepted(RecordStatus.CANCELED)
                else rejected(TransitionReason.WINDOW_EXPIRED, RecordStatus.COLLECTED)
        }

    private fun applyToConfirmed(incoming: IncomingEvent): Transition =
        when (incoming.event) {
            RecordStatus.COLLECTED -> duplicate(RecordStatus.CONFIRMED)
            RecordStatus.CONFIRMED -> duplicate(RecordStatus.CONFIRMED)
            // CONFIRMED refuses cancels with TERMINAL, while repeated collect or confirm events
            // count as duplicates.
            RecordStatus.CANCELED -> rejected(TransitionReason.TERMINAL, RecordStatus.CONFIRMED)
        }

    private fun applyToCanceled(incoming: IncomingEvent): Transition =
        when (incoming.event) {
            RecordStatus.COLLECTED, RecordStatus.CONFIRMED ->
                rejected(TransitionReason.TERMINAL, RecordStatus.CANCELED)
            RecordStatus.CANCELED -> duplicate(RecordStatus.CANCELED)
        }

    /**
     * Inclusive bound: a canceledAt exactly equal to t2 still passes, and a null canceledAt always
     * fails.
     */
    private fun validAction(canceledAt: Instant?, t2: Instant): Boolean =
        canceledAt != null && !canceledAt.isAfter(t2)

    private fun validCancel(canceledAt: Instant?, t2: Instant, tW: Instant, now: Instant): Boolean =
        validAction(canceledAt, t2) && !now.isAfter(tW)

    private fun accepted(state: RecordStatus) = Transition(TransitionResult.ACCEPTED, null, state)
    private fun duplicate(state: RecordStatus) = Transition(TransitionResult.DUPLICATE, null, state)
    private fun rejected(reason: TransitionReason, resultingState: RecordStatus?) =
        Transition(TransitionResult.REJECTED, reason, resultingState)
}
