/*
 * Downloads a roster through the API client, keeps entries with an internal, global or RFID code,
 * and stores them in place of the old roster with the parameters they were loaded for. Lookups map
 * stored rows to domain employees, and the wipe clears both tables.
 */
package com.selvarix.mealcompanion.roster

import com.selvarix.mealcompanion.data.RosterDao
import com.selvarix.mealcompanion.data.RosterEmployeeEntity
import com.selvarix.mealcompanion.data.StationConfigDao
import com.selvarix.mealcompanion.data.StationConfigEntity
import com.selvarix.mealcompanion.scan.RosterEmployee

/**
 * Pulls a fresh roster from the backend and stores it locally, together with
 * the station configuration it was loaded for. Later reads use the stored roster.
 */
class RosterRepository(
    private val apiClient: RosterApiClient,
    private val rosterDao: RosterDao,
    private val stationConfigDao: StationConfigDao,
) {

    /**
     * A failed fetch passes through unchanged, and mapCatching turns an exception from mapping or
     * either DAO write into a failure.
     */
    suspend fun loadFromBackend(params: RosterLoadParams): Result<Int> {
        return apiClient.fetchRoster(params).mapCatching { response ->
            val entities: List<RosterEmployeeEntity> =
                response.items.mapNotNull { dto ->
                    // Skip entries that have no scan identifier.
                    val key = dto.internalEmployeeCode
                        ?: dto.globalEmployeeCode
                        ?: dto.rfidCode
                    // The key only decides inclusion; an entry with just an rfidCode is still
                    // kept.
                    if (key == null) null else RosterMapper.toEntity(dto)
                }

            rosterDao.replaceAll(entities)

            stationConfigDao.put(
                StationConfigEntity(
                    companyId = params.companyId,
                    mealShiftId = params.mealShiftId,
                    counterId = params.counterId,
                    menuItemId = params.menuItemId,
                    mealDate = params.date,
                ),
            )

            // Counts rows after filtering: ten items, two lacking all three codes, give 8.
            entities.size
        }
    }

    /**
     * Trimmed so padded scans match; the result may be empty or hold several rows.
     */
    suspend fun findByScan(code: String): List<RosterEmployee> =
        rosterDao.findByScan(code.trim()).map(RosterMapper::toDomain)

    suspend fun findById(employeeId: Long): List<RosterEmployee> =
        rosterDao.findById(employeeId).map(RosterMapper::toDomain)

    suspend fun all(): List<RosterEmployee> =
        rosterDao.all().map(RosterMapper::toDomain)

    suspend fun stationConfig(): StationConfigEntity? = stationConfigDao.get()

    suspend fun wipeRosterCache() {
        rosterDao.deleteAll()
        stationConfigDao.clear()
    }
}
