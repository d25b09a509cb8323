/*
 * Registry handed to KML loading that supplies the styles and property tags for start and end
 * points. KmlMapLayer creates one only for layers added with the upload flag set and passes it to
 * KmlContext.loadKmlFile; other layers pass null. Every hook returns a new object, so anything the
 * superclass keeps or changes does not affect later calls.
 */
package event.module.base.map;

import arch.map.kml.KmlAutoRegistry;

import java.util.HashMap;

public class KmlAutoPointsRegistry extends KmlAutoRegistry {

    @Override
    protected StyleBuilder createStartPointStyle() {
        return new StyleBuilder(1.0,
                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJYAAACWCAMAAAAL34HQAAAAq1BMVEUAAAAAo98AntsAndoAntsAntsAntsAntsAntsAntwAntwAoN4AseIAndsAntsAntsAntsAn9wAn9wApOEAqv8AntsAntsAntoAntsAntsAntsAn9wAot0AoeQApNsAntsAndsAndr///8Potz6/f7k9Puw4fOW1vBdwOdSvOUlq98Gn9qAzuz1+/3t+Pzq9vu85fWj2/F5y+txyOpsxulhwug9tOI4suI0sOETq0c/AAAAIXRSTlMAG/n06sOOhHxcRjAIueDc0nRWGQOr7+zVnZttHhMOuKzSAvWHAAADlklEQVR42szUN27FMBBF0WGQKJHK4eeABzd278L7X5krl7IC41kBgXc5ZKkyQ3Gd31nXnDk/N132nq/FYCqK5lHmdYMFTZ2XDwptLG8tVrW3cqRgTH7BZpfcUACs77BT1zPyqiprHFKXFfnyKiQOk8WLfHiqE6yc1JNcG3MBayIf3TZVcDjBC4eN6RbOtJrcYDOcmhnZm3oBx0Q/kSWWwYOMWVYl4YXUNgMqeKOmtAa0HdJIeCXNoawEPBMHAhs4vOMD7XRHEHfaRSEQleSrAJXcgjt3HBDUxu41R1Bc0wZGIDBhaBWTCE4yWjFliCCb0jkNO86ERiQ6tbD+8kotrNW8ekTUL04oEJFYmnFGVHNiv/Df31i1OOzj5+vz+5fVesFJIAiCANqiEoyrEElUCBCqZ//L/3//k6nEBAJiqnfmHWHSU1Wr1SYvDg61tSO51kIt1W6ySPRMspjsKtTSkivdBuyqIp3qH6ZpUcGu0ZVLTZiV2UxvmmUlzJpyYWgOh3IZ67/iZQmj+6FnRbtMCZnDDVxlj95hsp0rZb6FyfvI4xu6VGmpwwX+M0YPMNgnapDsYfAQyckTDPJYTeIcBk9y8gLeWs3W4L2cTQfwJlrDBLw7emfxb8W/F7G7OmDlWlMOVkd+PYO1j7WmeA/Ws7UOXaK1JQ5HfDF+gpSqhxSkTznqgrRVL1uQuqYsdXP1MnemRO2Dk6mnDJy+/GiDUqq3EpS2fBuAs1RvS3AG/GmVsXqLS/64mr6XFf66mvR6qGYawKyiV8QrGIUGUYDxKhL5B3z4qI/Inq6mGsS0Itv6DYydBrID401a/ps0/E5tSQ+MhQayAKMnYzASDSQBY8zFltNgHBdcjyAcNJgDCI/S8Q/T8IHa4UI+12ByLuY/QNhoMBsQPqQBwkqDWYHQ+Grmjm0AhkEginoBSmrYf0qXiJ7ibRApUWy4f199LPQlop88+oNAf6clHj71UjyqU73YoNdA9NKMjhjoQIaOr+qwj65G0EUSunZDl5TqShddgKNxARquqFEUGtyhMacaCqMROgocqHgGCrOg6I8KSqFYmQrhociiCniiOKwKD6OotQqmqxg/WnpQKyJooUatH6llLbXahhYB1dqkWjJVK7lqgVmte6vleFUloIoXVE2FKvVQFSiqMEbV67AyIlXdpIquWC0YK1FTlXOsoI/VGbLyR1aV6YpFXQ2rK63dit+OUfxGXyh+P3h+9TXq5YSHAAAAAElFTkSuQmCC",
                "Path_Start");
    }

    @Override
    protected StyleBuilder createEndPointStyle() {
        return new StyleBuilder(1.0,
                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJYAAACWCAMAAAAL34HQAAAAqFBMVEUAAAAAntsApOEAntsAndoAntsAntsAntwAntwAot8AndsAntsAntsAntsAntsAntsAn9wAn9wAoN8Ar+UAntsAntsAntsAntsAntsAntsAntoAn9wAoNwAoeQApNsAttsAntsAndsAndr///+AzuxgweeQ1O7g8/rZ8Pl+zewkq99mxOhQu+X0+v2z4vQ1seEKodvo9vvI6feV1u8Vpd3G6faZ1/BoxOkgAQiCAAAAInRSTlMA6xn59IR8V0YcueDc0sKMdF4vCavv1cadm5JtMxMOB7isEHj1qwAAA/ZJREFUeNrM2O1ymkAUxvGzgLyjCL4navLUSWO0SWva3v+ltf2Q2aai7hHOaX5X8J+BfZaBWqqrKJyN7qZFZnzfZMX0bjQLo6qm/yYZLtIMJ2TpYpiQNi+a57gon0ceqakGEzibDCpS4JUFmIrSI1H1MMVV0mFNUlahwdVMuCIJy94YrYx7S+qaNwjQWjDwqEvr0Ecn/HBNnYlzdCaPu1rzETo16mT9ywAdC0pqy+tDQN+jVmIDESamFnoQ06NrJX0I6id0lVsDUeaWrhAHEBbExBb5EOdHxHQDFTcf5gi+1/uQVUDvwz1B5nOMoCpyXAYfqvzYaUUDKAscdjUxUGcSuqSPJg+Pn988vqJz/eumYf/pbzs0EJ2JGI2277Ie0L2YzvAMGm3Es4zHfrEYWSKvV4lGKlkoT25DgEY6WUFCzUZoppOFEesUAgJZ7qdxneOk91mHTQtPOClf07EQDlmtHXBGSEc8XyPryxPO8I/HawCNrB3OGtA/loFG1jPOC5ZHV7RC1rfvzCt7NdbI2uOS8eroGIpn/YTldBhro5D1+BWXmZqsIRSyXuBiSFaqkLWFk9RWeZDPOsCRndRSLsvOO/+7q5DP2sFV8VZVQTzrGe4qex0ysgTmvflinIhn7cEwsedQMMvOO+8sRnJZdt75f5bm0lkv4JnTH7lw1hZMOf2WQDbrALbEXtOMLIF5P76uFxDN2oFvYb8epLK24EuJKMNlG41zaGVENRxsVFbLqqkCRLKsV7BVduPl5nQProhCyGXZ7wemkGZiWdYzmGZ0z8hSG697ShlZalOf0lQwy/oBlikVnCytsS8o42RpjX1GhpOlNfaGfE6W1tj7v6i1kxSEgSiKomm0gmmIaWxBzcSp+1+eM53er3jBWsGBhEfV/y/GssK+jH1EK+zz2C9vhX0TCwgr7LtYnFphf8gWj8XDfslmj8XDfo5dbKywP8augVbYp08uzY/7Fwf99RV5YlhrzvcZyYPMZ03k+aqzGvTY11k1Go3orDMaJOmsAY3ddNYGDSltVstGujbrxAbgNqti6wKbVbDliszaw1WUzOrh4k5mjXDN6bI6uhR2WVu6QndZBS0cqKwa1zNU1oDLLCYrn3D1x2QlXpQSWbsrr5WJrHWghOexVpdAZdFj9ZGCp8Yqi0gd9tes10mh8rDFam//U7V+VnOHRgCAMBAEFSZdhCbovzMkg4uI2Hwdf6se09UbPxo9qImIGtSg+VEt1jq7fWtm2qaGgGg2qUamapKrBsxq7q3G8SoloMILKlOhoh4qgaKCMSyvo2JEKt3EQlcqC8Yiaio5xwJ9LGfI4o8slenCoi7D6qK1P/Gb8YjfyA7i9wKJEDGz2vVQGQAAAABJRU5ErkJggg==",
                "Path_Finish");
    }

    @Override
    protected HashMap<String, String> getStartPointProperties() {
        return createProperties("startPoint", "true");
    }

    @Override
    protected HashMap<String, String> getEndPointProperties() {
        return createProperties("endPoint", "true");
    }

    /**
     * Builds a one-entry mutable HashMap; for example, ("endPoint", "true") gives {endPoint=true}.
     */
    private HashMap<String, String> createProperties(String key, String value) {
        HashMap<String, String> props = new HashMap<>();
        props.put(key, value);
        return props;
    }
}
