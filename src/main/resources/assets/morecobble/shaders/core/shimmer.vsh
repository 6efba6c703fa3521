#version 150

// NEW_ENTITY vertex format; p is the sweep position (world space, or scaled GUI space).
in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;
in ivec2 UV2;
in vec3 Normal;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 u_camera;
uniform float u_posScale;
uniform int u_guiMode;

out vec2 texCoord0;
out vec4 vertexColor;
out vec3 p;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    texCoord0 = UV0;
    vertexColor = Color;
    p = (u_guiMode == 0) ? Position + u_camera : Position / u_posScale;
}
