/*
 * One server response entry: operation id, status code, operation type and machine display name.
 * It has no setters or constructor, so only reflective deserialization fills its fields.
 */
package it.garnotix.myconfiguration.operations;

class OperationResponseDTO {
    private Long id;
    private Integer statusCode;
    private Integer type;
    private String friendlyName;

    Long getId() {
        return id;
    }

    Integer getStatusCode() {
        return statusCode;
    }

    Integer getType() {
        return type;
    }

    public String getFriendlyName() { return friendlyName; }

}
