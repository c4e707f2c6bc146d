/*
 * Holds a person named in an intent's parameter: Param keeps the parameter's name and score, and
 * the nested Person keeps the name as said, split into its parts, with a flag for the speaker.
 */
package com.zalrenex.maas360.assistantsdk.models.server.params;

/**
 * A parameter naming a person (FROM, TO, ATTENDEE, ORGANIZER, CONTACTNAME, AVAILABILITY).
 */
public class PersonParam extends Param {

    private Person person;

    public PersonParam(String name, double score, Person person) {
        super(name, score);
        this.person = person;
    }

    public Person getPerson() {
        return person;
    }

    /**
     * The person as said: the full name and its parts, or the speaker ("me").
     */
    public static class Person {

        /**
         * The whole name as said; the parts below are stored apart from it, and nothing here
         * checks that they agree.
         */
        private String fullName;
        private String firstName;
        private String middleName;
        private String lastName;
        /**
         * True when the person meant is the speaker; the constructor does not clear the name
         * fields in that case.
         */
        private boolean self;

        /**
         * Stores the values as given, with no checks for null or consistency between the full name
         * and its parts.
         */
        public Person(String fullName, String firstName, String middleName, String lastName, boolean self) {
            this.fullName = fullName;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
            this.self = self;
        }

        public String getFullName() {
            return fullName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getMiddleName() {
            return middleName;
        }

        public String getLastName() {
            return lastName;
        }

        public boolean isSelf() {
            return self;
        }
    }
}
