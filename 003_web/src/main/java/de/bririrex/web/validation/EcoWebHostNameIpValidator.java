/*
 * Accepts a string that is either an IP address literal or a valid domain name, using Guava's
 * InetAddresses and InternetDomainName. Anything else gets the "invalidHostNameOrIp" error key.
 */
package de.bririrex.web.validation;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

public class EcoWebHostNameIpValidator implements IValidator<String>, EcoWebComponentInterface {

    private static final long serialVersionUID = 1L;

    @Override
    public void validate(IValidatable<String> validatable) {
        final String val = validatable.getValue();
        boolean isValid = true;
        if (val != null) {
            isValid = InetAddresses.isInetAddress(val) || InternetDomainName.isValid(val);
        }
        if (!isValid) {
            error(validatable);
        }
    }

    private void error(IValidatable<String> validatable) {
        final ValidationError error = new ValidationError();
        error.addKey("invalidHostNameOrIp");
        validatable.error(error);
    }
}
