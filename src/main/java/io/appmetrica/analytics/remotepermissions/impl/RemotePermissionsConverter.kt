/*
 * Converts between PermissionsModel, which holds permission names as strings, and
 * PermissionsProto, which holds them as UTF-8 byte arrays, behind ProtobufConverter's untyped
 * methods.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

internal class RemotePermissionsConverter : ProtobufConverter {

    private fun toProto(permissionModel: PermissionsModel): PermissionsProto {
        return PermissionsProto().apply {
            permissions = permissionModel.permissions
                .map { it.toByteArray(Charsets.UTF_8) }
                .toTypedArray()
        }
    }

    /**
     * The casts throw ClassCastException when given any other type.
     */
    override fun fromModel(model: Any): Any {
        return toProto(permissionModel = model as PermissionsModel)
    }

    override fun toModel(proto: Any): Any {
        return fromProto(permissionsProto = proto as PermissionsProto)
    }

    /**
     * A null array becomes an empty set, and duplicate names collapse into one entry.
     */
    private fun fromProto(permissionsProto: PermissionsProto): PermissionsModel {
        return PermissionsModel(
            permissions = permissionsProto.permissions
                ?.map { String(it, Charsets.UTF_8) }
                ?.toSet()
                ?: setOf()
        )
    }
}
