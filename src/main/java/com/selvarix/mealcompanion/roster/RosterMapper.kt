package com.selvarix.mealcompanion.roster

import com.selvarix.mealcompanion.data.RosterEmployeeEntity
import com.selvarix.mealcompanion.scan.RosterEmployee
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** Conversions between the Room entity and the wire DTOs / scan-local [RosterEmployee]. */
object RosterMapper {

    /**
     * encodeDefaults = true also writes default-valued fields into the stored overtime JSON.
     */
    private val json = Json { encodeDefaults = true }
    private val overtimeSerializer = ListSerializer(TimeRangeDto.serializer())

    fun toEntity(dto: RosterItemDto): RosterEmployeeEntity = RosterEmployeeEntity(
        employeeId = dto.employeeId,
        orderType = dto.orderType,
        internalEmployeeCode = dto.internalEmployeeCode,
        globalEmployeeCode = dto.globalEmployeeCode,
        rfidCode = dto.rfidCode,
        qrToken = dto.qrToken,
        orderedMenuItemId = dto.orderedMenuItemId,
        orderedMenuItemName = dto.orderedMenuItemName,
        employeeName = dto.employeeName,
        avatarLink = dto.avatarLink,
        validity = dto.validity,
        invalidReason = dto.invalidReason,
        timeShiftFromTime = dto.timeShift?.fromTime,
        timeShiftToTime = dto.timeShift?.toTime,
        breakTimeFromTime = dto.breakTime?.fromTime,
        breakTimeToTime = dto.breakTime?.toTime,
        overtimeJson = json.encodeToString(overtimeSerializer, dto.overtime),
    )

    /**
     * Flags traced: invalidReason "NO_ORDER" gives hasOrder false and every other flag false;
     * "OFF_WORK" gives offWork true while hasOrder stays true; null gives hasOrder true and the
     * rest false.
     */
    fun toDomain(entity: RosterEmployeeEntity): RosterEmployee {
        // A range is absent only when both of its ends are absent.
        val timeShift =
            if (entity.timeShiftFromTime == null && entity.timeShiftToTime == null) null
            else TimeRangeDto(entity.timeShiftFromTime, entity.timeShiftToTime)
        // If only one end is stored, the range is kept with its missing end as null rather than
        // dropped.
        val breakTime =
            if (entity.breakTimeFromTime == null && entity.breakTimeToTime == null) null
            else TimeRangeDto(entity.breakTimeFromTime, entity.breakTimeToTime)
        // Any decode failure, such as malformed stored JSON, yields an empty overtime list instead
        // of throwing.
        val overtime = runCatching {
            json.decodeFromString(overtimeSerializer, entity.overtimeJson)
        }.getOrElse { emptyList() }
        return RosterEmployee(
            employeeId = entity.employeeId,
            internalEmployeeCode = entity.internalEmployeeCode,
            globalEmployeeCode = entity.globalEmployeeCode,
            rfidCode = entity.rfidCode,
            orderedMenuItemId = entity.orderedMenuItemId,
            orderedMenuItemName = entity.orderedMenuItemName,
            employeeName = entity.employeeName,
            avatarLink = entity.avatarLink,
            timeShift = timeShift,
            breakTime = breakTime,
            overtime = overtime,
            offWork = entity.invalidReason == "OFF_WORK",
            hasOrder =
                entity.invalidReason != "NO_ORDER" &&
                    entity.invalidReason != "INVALID_OR_INACTIVE" &&
                    entity.invalidReason != "CANCELLED",
            invalidOrInactive = entity.invalidReason == "INVALID_OR_INACTIVE",
            canceled = entity.invalidReason == "CANCELLED",
            // The roster is per order type — this row IS one order,
            // so it carries its own type + QR token straight through.
            orderType = entity.orderType,
            qrToken = entity.qrToken,
        )
    }
}
