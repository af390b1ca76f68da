// Stand-in for the host platform's AbstractValidator: the host hands in the bills, runs validate()
// and reads back each bill's messages in the order they were added.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private final Map<ExtendedDataEntity, List<String>> errorMessages = new HashMap<>();

    public abstract void validate();

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorMessages.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }

    public List<String> getErrorMessages(ExtendedDataEntity dataEntity) {
        return errorMessages.getOrDefault(dataEntity, new ArrayList<>());
    }
}
